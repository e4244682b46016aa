#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (test-only ones to target/aar-test-files),
# puts their classes on the class path (target/classes, target/test-classes), and runs Debian's
# aapt over the app's and the libraries' resources: R.java to target/generated-sources/r, the
# resource package to target/resources.ap_, and Robolectric's test_config.properties.
set -e -o pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-ids $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/res-ids/values $T/generated-sources/r

unpack() { # aar file, class output folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$1")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "../../$j")
  done
  echo "$dir"
}

packages=""
res_args=()
for aar in $T/aar-files/*.aar; do
  dir=$(unpack "$aar" $T/classes)
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on android: attributes in a styleable.
    find "$dir/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.lifecycle.runtime keeps the R$id class of the sources.
    if [ -n "$pkg" ] && [ "$pkg" != "androidx.lifecycle.runtime" ]; then
      packages="$packages:$pkg"
    fi
  fi
done
for aar in $T/aar-test-files/*.aar; do
  [ -f "$aar" ] && unpack "$aar" $T/test-classes >/dev/null
done

# Library layouts use @id/x before any @+id/x: declare every such name once.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sed 's#@id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#' || true
  echo '</resources>'
} > $T/res-ids/values/ids.xml

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -S $T/res-ids -I $FRAMEWORK \
  -J $T/generated-sources/r --extra-packages "${packages#:}" -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ir.altara
PROPS
