#!/usr/bin/env bash
# Unpacks each AAR of the folder $1 beside itself and puts the classes of its jars into the folder $2.
set -euo pipefail
mkdir -p "$2"
for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
done
