#!/usr/bin/env bash
# Does here what the Android Gradle plugin does on a desktop: unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path (target/classes), and links the app's and the
# libraries' resources with Debian's aapt (Android 10) into target/resources.ap_, with the libraries'
# R classes in target/generated-sources/r. The app's own R.java is the checked-in one.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target X=target/aar-x G=target/generated-sources/r
rm -rf "$X" "$G"
mkdir -p "$X" "$G" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done

# What aapt 10 can't read in these newer libraries, mended in the copies under target/:
# folders for API 30 and up dropped; <macro> inlined; <id> as <item type="id">; an attr named twice
# in one declare-styleable kept once; no format on android: attrs; android:lStar (API 31) as a local
# attr android_lStar, which keeps R.styleable.ColorStateListItem_android_lStar for androidx.core;
# a percent <dimen> as a fraction.
find "$X"/*/res -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
find "$X"/*/res -name '*.xml' -print0 | xargs -0 perl -0 -i -e '
  my %macro;
  for my $f (@ARGV) {
    open my $in, "<", $f or die; local $/; my $s = <$in>;
    while ($s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $macro{$1} = $2 }
  }
  local $^I = "";
  while (<>) {
    s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
    s{\@macro/([\w.]+)}{$macro{$1}}g;
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)}{$1$2}g;
    s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
    s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{
      my ($o, $b, $c) = ($1, $2, $3); my %seen;
      $b =~ s{(\s*<attr\b[^>]*?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>))}{$seen{$2}++ ? "" : $1}gse;
      "$o$b$c" }gse;
    s{<dimen name="([^"]+)">([\d.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
    s{android:lStar=}{app:lStar=}g;
    print;
  }'
# Ids that the libraries' layouts name as @id/x without declaring them
mkdir -p "$X/ids/res/values"
{ echo "<resources>"
  grep -rhoE "@id/[A-Za-z0-9_]+" "$X"/*/res | sort -u | sed 's#@id/\(.*\)#<item type="id" name="\1"/>#'
  echo "</resources>"; } > "$X/ids/res/values/ids.xml"
res+=(-S "$X/ids/res")

aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$G" -F "$T/resources.ap_"
rm "$G/com/zenrenia/fulus/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zenrenia.fulus
EOF
