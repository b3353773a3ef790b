#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied into
# target/aar (target/aar-test for tests) on the classpath, has Debian's aapt build R and the
# resource package from src/main/res and the AARs' res, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
res_args=()
packages=()
for set in aar:classes aar-test:test-classes; do
    dir=${set%%:*} out=$target/${set##*:}
    mkdir -p "$out"
    for aar in "$target/$dir"/*.aar; do
        [ -e "$aar" ] || continue
        x=$target/aar-unpacked/$(basename "$aar" .aar)
        rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
        [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
        if [ "$dir" = aar ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            res_args+=(-S "$x/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=studio.zalsazo.songspkdownloader
EOF
