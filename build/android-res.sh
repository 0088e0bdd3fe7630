#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files and puts their classes into target/aar-classes
# (for Kotlin) and target/classes (for javac and the tests; the test-only ones into target/test-classes).
# Then Debian's aapt makes R for the app and every library package, and the binary resource table
# target/resources.ap_, from src/main/res, src/main/assets and the AARs' res. Maven runs it in
# generate-sources.
set -euo pipefail
t=target
mkdir -p "$t/aar-classes" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aar-files/*/*.aar; do
  kind=$(basename "$(dirname "$a")") d="$t/aar/$(basename "$a" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  out="$t/aar-classes"; [ "$kind" = test ] && out="$t/test-classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$kind" = test ] && continue
  if [ "$kind" = lib ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
for j in "$t"/aar-files/jars/*.jar; do unzip -qo "$j" -d "$t/aar-classes"; done
cp -r "$t/aar-classes/." "$t/classes/"
extra=$(printf '%s:' "${pkgs[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --custom-package com.rockstargames.sampnew --extra-packages "${extra%:}"
