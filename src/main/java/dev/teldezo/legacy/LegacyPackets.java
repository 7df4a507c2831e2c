/*
 * Defines a client-to-server channel with two messages: controller commands that carry a block
 * position, an action code and a value, and redstone-sensor mode changes that carry a position and
 * a mode. Positions travel packed into a single long and are unpacked on the server. Each handler
 * moves its work onto the server thread, ignores blocks that aren't loaded or lie more than 64
 * blocks from the sender, checks permission, applies the change and then syncs the block through
 * IBlockStateNotifier.
 */
package dev.teldezo.legacy;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

public final class LegacyPackets
{
    static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel("teldezo");

    /**
     * Discriminators 0 and 1 identify the messages on the wire, so both sides must register them
     * with the same ids; the handlers run only on the server side.
     */
    static void register()
    {
        CHANNEL.registerMessage(ControllerHandler.class, ControllerMessage.class, 0, Side.SERVER);
        CHANNEL.registerMessage(RedstoneHandler.class, RedstoneMessage.class, 1, Side.SERVER);
    }

    static void controller(BlockPos position, int action, int value)
    {
        CHANNEL.sendToServer(new ControllerMessage(position, action, value));
    }

    static void redstone(BlockPos position, int mode)
    {
        CHANNEL.sendToServer(new RedstoneMessage(position, mode));
    }

    public static final class ControllerMessage implements IMessage
    {
        private long pos;
        private int action;
        private int value;

        /**
         * The framework builds an empty instance with this constructor and then fills it through
         * fromBytes.
         */
        public ControllerMessage() {}

        ControllerMessage(BlockPos position, int action, int value)
        {
            pos = position.func_177986_g();
            this.action = action;
            this.value = value;
        }

        @Override
        public void fromBytes(ByteBuf buffer)
        {
            // The read order must mirror toBytes: the long position, then the action, then the
            // value.
            pos = buffer.readLong();
            action = buffer.readInt();
            value = buffer.readInt();
        }

        @Override
        public void toBytes(ByteBuf buffer)
        {
            buffer.writeLong(pos);
            buffer.writeInt(action);
            buffer.writeInt(value);
        }
    }

    public static final class ControllerHandler implements IMessageHandler<ControllerMessage, IMessage>
    {
        @Override
        public IMessage onMessage(final ControllerMessage message, MessageContext context)
        {
            final EntityPlayerMP player = context.getServerHandler().field_147369_b;
            // onMessage isn't called on the main server thread, so world access waits in a
            // scheduled task; returning null sends no reply.
            player.func_71121_q().func_152344_a(new Runnable()
            {
                @Override
                public void run()
                {
                    BlockPos pos = BlockPos.func_177969_a(message.pos);
                    // 4096 is a squared distance, so requests from more than 64 blocks away are
                    // ignored.
                    if (!player.field_70170_p.func_175667_e(pos) || player.func_174831_c(pos) > 4096.0D)
                    {
                        return;
                    }
                    TileEntity tile = player.field_70170_p.func_175625_s(pos);
                    if (!(tile instanceof LegacyControllerTile))
                    {
                        return;
                    }
                    LegacyControllerTile controller = (LegacyControllerTile) tile;
                    if (!controller.mayControl(player))
                    {
                        return;
                    }
                    // Codes 0 to 6 map to single actions, with 4 unused. Codes 20 to 29 pick a
                    // spot setting index, so action 23 with value v sets setting 3 to v. Unknown
                    // codes change nothing but still lead to the rescan and sync below.
                    switch (message.action)
                    {
                        case 0: controller.toggleEnabled(); break;
                        case 1: controller.cycleEffect(); break;
                        case 2: controller.setColor(message.value); break;
                        case 3: controller.changeBpm(message.value); break;
                        case 5: controller.setEffectOrdinal(message.value); break;
                        case 6: controller.requestScan(); break;
                        default:
                            if (message.action >= 20 && message.action < 30)
                            {
                                controller.setSpotSetting(message.action - 20, message.value);
                            }
                            break;
                    }
                    // Runs after every accepted command, so the network is rescanned and clients
                    // updated whatever the action was.
                    controller.requestScan();
                    IBlockStateNotifier.sync(player.field_70170_p, controller.func_174877_v());
                }
            });
            return null;
        }
    }

    public static final class RedstoneMessage implements IMessage
    {
        private long pos;
        private int mode;

        public RedstoneMessage() {}

        RedstoneMessage(BlockPos position, int mode)
        {
            pos = position.func_177986_g();
            this.mode = mode;
        }

        @Override
        public void fromBytes(ByteBuf buffer)
        {
            pos = buffer.readLong();
            mode = buffer.readInt();
        }

        @Override
        public void toBytes(ByteBuf buffer)
        {
            buffer.writeLong(pos);
            buffer.writeInt(mode);
        }
    }

    public static final class RedstoneHandler implements IMessageHandler<RedstoneMessage, IMessage>
    {
        @Override
        public IMessage onMessage(final RedstoneMessage message, MessageContext context)
        {
            final EntityPlayerMP player = context.getServerHandler().field_147369_b;
            player.func_71121_q().func_152344_a(new Runnable()
            {
                @Override
                public void run()
                {
                    BlockPos pos = BlockPos.func_177969_a(message.pos);
                    // Besides the loaded and 64-block checks, the world must let this player
                    // modify the block.
                    if (!player.field_70170_p.func_175667_e(pos) || player.func_174831_c(pos) > 4096.0D
                            || !player.field_70170_p.func_175660_a(player, pos))
                    {
                        return;
                    }
                    TileEntity tile = player.field_70170_p.func_175625_s(pos);
                    // Only a redstone tile takes the mode; any other tile leaves the request
                    // without effect and without a sync.
                    if (tile instanceof LegacyRedstoneTile)
                    {
                        ((LegacyRedstoneTile) tile).setMode(message.mode);
                        IBlockStateNotifier.sync(player.field_70170_p, tile.func_174877_v());
                    }
                }
            });
            return null;
        }
    }

    private LegacyPackets() {}
}
