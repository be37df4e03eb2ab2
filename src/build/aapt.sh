#!/bin/bash
# Unpacks each AAR that Maven copied into target/aar: its classes go onto the class path
# (target/classes), its res/ to aapt, which writes R for the app and for every library package.
# Arguments: the project's folder, the package of the app's R.
set -e
base=$1
cd "$base/target/aar"
res=(); packages=()
for aar in *.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d ../classes -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
mkdir -p ../generated-sources/r
IFS=:
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "${packages[*]}" \
  --custom-package "$2" -J ../generated-sources/r -F ../resources.ap_
