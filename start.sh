#!/usr/bin/env bash
# Runs the mod in the host stand-in on a scenario (see README):
#   bash start.sh [--mods id1,id2] [--packs dir1,dir2] [--game-dir DIR] [--dist server] SCENARIO
# Builds nothing: run `mvn -q -B -DskipTests package` once first.
root="$(cd "$(dirname "$0")" && pwd)"
if [ ! -f "$root/mod/target/classpath.txt" ]; then
    echo "mod/target/classpath.txt is missing: run mvn -q -B -DskipTests package first" >&2
    exit 1
fi
exec java -Dhost.root="$root" -cp "$root/mod/target/classes:$(cat "$root/mod/target/classpath.txt")" host.Launcher "$@"
