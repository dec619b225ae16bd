#!/usr/bin/env bash
# Puts the AARs that Maven copied on the class paths and makes R and the resources apk with
# Debian's aapt (packages aapt and android-framework-res).
# Usage: android.sh <project dir> <build dir>; Maven runs it in generate-sources.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

# Library packages that need an R of their own at run time.
packages=android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat
packages+=:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview
packages+=:android.support.v7.recyclerview:cn.pedant.SweetAlert:com.facebook.drawee:com.pnikosis.materialishprogress

res=(-S "$base/src/main/res")
mkdir -p "$target/classes" "$target/test-classes"
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # status 11: the jar holds nothing but META-INF (support-v4 28 is only a bundle)
            [ -e "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
        fi
    done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.apk" "${res[@]}" "${assets[@]}" \
    --extra-packages "$packages"

# Robolectric reads the app's manifest and resources from this file on the test class path.
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.miletro.poetry
PROPS
