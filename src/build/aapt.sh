#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# compile classpath, makes R and the resource table with aapt and tells Robolectric where they are.
set -euo pipefail
target=target
res_args=()
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects <id name="x"/>; <item type="id" name="x"/> says the same.
        [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$dir/res/values/values.xml"
        res_args+=(-S "$dir/res")
    fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=dev.jxsoft.jptunnel
PROPS
