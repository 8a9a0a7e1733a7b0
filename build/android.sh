#!/usr/bin/env bash
# Packages the app's resources with those of its libraries through Debian's aapt, makes R for the app
# and for each library, puts the libraries' classes beside the app's, and writes Robolectric's config.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r src/main/assets
# each aar once: its folder holds its resources, its classes go beside the app's (or the tests')
unpack() {
  for a in $t/$1/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] && continue
    unzip -qo "$a" -d "$d"
    # Debian's aapt knows ids only as items, gives framework attributes no format and wants ids made before use
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#' \
        -e 's#<attr format="[a-z|]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
unpack aars $t/classes
unpack test-aars $t/test-classes
res=(-S src/main/res)
pkgs=()
for d in $t/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mc.pouland
EOP
