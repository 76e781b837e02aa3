#!/usr/bin/env bash
# Called by Maven (generate-sources). Unpacks the AARs that target/aars-*.txt list (their classes
# into target/classes, or target/test-classes for test-only ones), compiles their resources and the
# app's with aapt2, links them into target/resources.ap_ with the R sources in
# target/generated-sources/r, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

main_aars=$(tr ':' '\n' < "$target/aars-main.txt")
libs=()
packages=()
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    unzip -q -o "$aar" -d "$dir"
    classes=$target/test-classes
    grep -qxF "$aar" <<< "$main_aars" && classes=$target/classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        libs+=(-R "$dir/res.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt2 compile --dir src/main/res -o "$target/app-res.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --java "$target/generated-sources/r" \
    --auto-add-overlay "${libs[@]}" -R "$target/app-res.zip" -A src/main/assets \
    --extra-packages "$extra" -o "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brinerex.spazioit
EOF
