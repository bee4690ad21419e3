#!/usr/bin/env bash
# Copies src/main/java into target/staged-src, leaving out the sources that the pom's
# STAGING list names (they don't compile yet). kotlinc and javac both compile the copy.
set -euo pipefail
rm -rf target/staged-src
mkdir -p target/staged-src
cp -pr src/main/java/. target/staged-src/
for f in $*; do
    if [ ! -e "src/main/java/$f" ]; then
        echo "stage.sh: STAGING names $f, which is not under src/main/java" >&2
        exit 1
    fi
    rm -f "target/staged-src/$f"
done
