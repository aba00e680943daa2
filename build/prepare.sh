#!/usr/bin/env bash
# Stages the sources that are in the build (src/main/java less build/excluded.txt), unpacks the
# AARs that Maven copied to target/aar, and has Debian's aapt make R and the resource table.
set -e
T=$1; cd "$T"/..
rm -rf "$T/stage" "$T/aarx" "$T/generated-sources/r"
mkdir -p "$T/aarx" "$T/generated-sources/r" "$T/classes"
cp -r src/main/java "$T/stage"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/excluded.txt | while read -r f; do if [ -n "$f" ]; then rm -f "$T/stage/$f"; fi; done
S=""; P=""
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aarx/$n"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd "$T/classes" && jar xf "$j"); fi; done
  if [ -d "$d/res" ]; then
    if [ -f "$d/res/values/values.xml" ]; then sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"; fi
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# the app's own modules read their resources through R classes of their own packages
P="$P:com.dorvirix.feedbacklib:com.dorvirix.mediation.adapter.admob:com.dorvirix.musiclib:com.dorvirix.android.donate:com.dorvirix.billing:com.dorvirix.recorder:vocal.remover.backing.tracks.acapella.extractor.song.maker.helper"
mkdir -p src/main/res
A=""; if [ -d src/main/assets ]; then A="-A src/main/assets"; fi
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $S $A --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --extra-packages "${P#:}" > "$T/aapt.log" 2>&1 || { cat "$T/aapt.log"; exit 1; }
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=vocal.remover.backing.tracks.acapella.extractor.song.maker\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
