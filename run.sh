#!/usr/bin/env bash
# Starts the mod on the stand-in host: ./run.sh [--world DIR] [--mods a,b,c] [script]
# Commands are read one a line from the script or from standard input (see examples/demo.txt).
# config/ and the world folder (default world/) are made in the current directory.
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
if [ -z "${JAVA_HOME:-}" ]; then
    for jdk in /usr/lib/jvm/temurin-25-jdk-*; do [ -d "$jdk" ] && JAVA_HOME="$jdk" && break; done
fi
export JAVA_HOME
java="${JAVA_HOME:+$JAVA_HOME/bin/}java"
# Maven's own output is shown only when the build fails.
mvn_quiet() {
    local log; log="$(mktemp)"
    if ! (cd "$here" && { mvn -q -B -o -Dbuild.dir="$build" "$@" || mvn -q -B -Dbuild.dir="$build" "$@"; }) >"$log" 2>&1; then cat "$log" >&2; rm -f "$log"; exit 1; fi
    rm -f "$log"
}
# BUILD_DIR picks another build folder (default target/), e.g. for two builds side by side.
build="${BUILD_DIR:-$here/target}"
classes="$build/classes"
cpfile="$build/host-classpath.txt"
newest_source="$(find "$here/src/main" "$here/stubs/src/main" -type f -newer "$classes/host/HostRunner.class" 2>/dev/null | head -1 || true)"
if [ ! -f "$classes/host/HostRunner.class" ] || [ -n "$newest_source" ] || [ "$here/pom.xml" -nt "$classes/host/HostRunner.class" ]; then
    mvn_quiet -DskipTests package
fi
if [ ! -s "$cpfile" ] || [ "$here/pom.xml" -nt "$cpfile" ]; then
    mvn_quiet dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile="$cpfile"
fi
flags=()
"$java" --sun-misc-unsafe-memory-access=allow -version >/dev/null 2>&1 && flags+=(--sun-misc-unsafe-memory-access=allow)
exec "$java" "${flags[@]}" -cp "$classes:$(cat "$cpfile")" host.HostRunner "$@"
