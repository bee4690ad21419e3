#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into <build dir>/aar: their classes go onto
# <build dir>/classes, their resources are linked with the app's by aapt, which writes R for the app
# and every library package. Robolectric finds the result through test_config.properties.
set -euo pipefail
build="$1"
framework="$2"
out="$build/aar/unpacked"
mkdir -p "$out" "$build/classes" "$build/generated-sources/r"
res_dirs=()
packages=()
for aar in "$build"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                # exit code 11: a name given to -x is not in this jar
                unzip -q -o "$jar" -d "$build/classes" -x 'module-info.class' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
            fi
        done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        fi
        touch "$dir"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$build/generated-sources/r" -F "$build/classes/resources.ap_"
mkdir -p "$build/classes/com/android/tools"
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$build/classes/resources.ap_
android_custom_package=com.obrazo.reception
PROPS
