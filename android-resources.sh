#!/bin/bash
# Android build step, run by the pom in generate-sources with the aar dependencies, then the test-only
# ones (each list colon-separated). Unpacks each aar's classes.jar into target/classes (the test-only
# ones into target/test-classes), compiles src/main/res, src/main/assets and
# the aars' resources with Debian's aapt into R classes (the manifest package, com.solrotro.libnar and
# every aar package) and target/resources.ap_, and writes the file Robolectric reads them from.
set -e
cd "$(dirname "$0")"
target=$PWD/target
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.solrotro.libnar
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
    dir=$target/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    package=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    packages=$packages:$package
done
IFS=: read -ra testaars <<< "$2"
for aar in "${testaars[@]}"; do
    unzip -p "$aar" classes.jar > "$target/aars/test.jar"
    unzip -qo "$target/aars/test.jar" -d "$target/test-classes" -x 'META-INF/*'
done
assets=()
if [ -d src/main/assets ]; then
    assets=(-A src/main/assets)
fi
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.veltara.mapkit
EOF
