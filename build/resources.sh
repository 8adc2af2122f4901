#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources for aapt), makes R with
# Debian's aapt and writes the resource config Robolectric reads from the test class path.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=() PACKAGES=()
for aar in $T/aars/*.aar; do
	dir=${aar%.aar}
	mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && (cd $T/classes && jar xf "../../$jar" && rm -rf META-INF)
	done
	[ -d "$dir/res" ] && RES+=(-S "$dir/res")
	PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
	-S src/main/res "${RES[@]}" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.prinonex.drmusic3
PROPS
