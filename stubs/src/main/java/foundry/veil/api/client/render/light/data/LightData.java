// Plain stand-in for Veil: base of the light descriptions a light renderer draws.
package foundry.veil.api.client.render.light.data;

public abstract class LightData {
    /** One line for the runner's light summary. */
    public abstract String hostDescribe();
}
