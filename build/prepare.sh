#!/usr/bin/env bash
# Runs before compile (pom.xml): unpacks each AAR, puts its classes in target/classes, lets aapt v1 read its
# resources, makes R for the app and every library package plus target/resources.ap_, and builds the native
# filter library that FilterAdjust loads.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r $T/native $T/aar
res=() pkgs=()
for f in $T/aar-files/*.aar; do
  name=$(basename "$f" .aar) d=$T/aar/$name
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ "$name" = monitor ] && continue
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}:com.yalantis.ucrop")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
if ls src/main/c/*.c >/dev/null 2>&1; then
  JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libNativeImageProcessor.so src/main/c/*.c
fi
