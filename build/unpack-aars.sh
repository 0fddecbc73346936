#!/usr/bin/env bash
# Unpacks each AAR in TARGET/aars (copied there by maven-dependency-plugin): its classes.jar and
# libs/*.jar into TARGET/classes, its res/ and AndroidManifest.xml into TARGET/aar-res/<name>/
# for ../aapt.sh. Each META-INF/*.kotlin_module keeps a name of its own, since kotlinc finds
# top-level functions through them.
set -euo pipefail
target=$1
# Already done for this set of AARs (the stamp goes with mvn clean).
[ "$target/unpacked.stamp" -nt "$target/aars" ] && exit 0
classes=$target/classes
work=$target/aar-work
rm -rf "$work" "$target/aar-res"
mkdir -p "$classes/META-INF" "$work"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    rm -rf "$work/jar" && mkdir "$work/jar"
    unzip -q -o "$jar" -d "$work/jar"
    for module in "$work"/jar/META-INF/*.kotlin_module; do
      [ -f "$module" ] && mv "$module" "$classes/META-INF/$name-$(basename "$module")"
    done
    cp -r "$work/jar/." "$classes/"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res=$target/aar-res/$name
    mkdir -p "$res"
    cp -r "$dir/res" "$dir/AndroidManifest.xml" "$res/"
    # aapt v1 rejects <id name="x"/> and androidx.core's android:lStar (API 31, newer than
    # Debian's framework-res): rewrite the first, drop the second.
    find "$res/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
  fi
done
rm -rf "$work"
touch "$target/unpacked.stamp"
