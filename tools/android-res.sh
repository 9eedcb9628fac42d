#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar/{main,test}, puts their classes on the class path, and runs Debian's aapt over the
# app's and the AARs' resources: R.java for ralsalin.generico and every AAR package, and the
# resources apk that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml

unpack() { # folder of copied AARs, class output folder
    mkdir -p "$2"
    for aar in "$1"/*/*.aar; do
        [ -e "$aar" ] || continue
        dir=$(dirname "$aar")
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
        done
    done
    return 0
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/main/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
done

mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
apk=$target/resources.ap_
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" --custom-package ralsalin.generico \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$apk"
# Manifest.java is committed (src/main/java); aapt's second copy of it goes.
rm -f "$target/generated-sources/r/ralsalin/generico/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=ralsalin.generico
EOF
