#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aar (their classes into target/classes),
# then runs Debian's aapt once: R for the app and each AAR package, and the resources package
# (target/app.ap_) that Robolectric loads. The test-only AARs in target/test-aar (Robolectric's
# androidx.test) just have their classes unpacked into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)")
done
for aar in "$out"/test-aar/*.aar; do
    [ -e "$aar" ] || continue
    mkdir -p "$out/test-classes"
    unzip -q -o -p "$aar" classes.jar > "$out/test-aar/classes.jar"
    unzip -q -o "$out/test-aar/classes.jar" -d "$out/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/app.ap_"
