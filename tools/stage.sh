#!/usr/bin/env bash
# Copies src/main/java into <build dir>/staged-src, leaving out the sources that the pom's
# STAGING list names (they don't compile yet). kotlinc and javac both compile the copy.
set -euo pipefail
build="$1"
shift
rm -rf "$build/staged-src"
mkdir -p "$build/staged-src"
cp -pr src/main/java/. "$build/staged-src/"
for f in $*; do
    if [ ! -e "src/main/java/$f" ]; then
        echo "stage.sh: STAGING names $f, which is not under src/main/java" >&2
        exit 1
    fi
    rm -f "$build/staged-src/$f"
done
