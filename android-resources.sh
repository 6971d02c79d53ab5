#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies wrote to target/aars,
# links the app's resources with theirs through aapt into R sources and target/resources.ap_,
# and tells Robolectric where that resource apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
top=$(pwd)
target=$top/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/unpacked"
res_args=()
packages=()
for scope_dir in "$target"/aars/*; do
    [ -d "$scope_dir" ] || continue
    scope=$(basename "$scope_dir")
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$scope_dir"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$target/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        [ "$scope" = test ] && continue
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
    "$top/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
