#!/usr/bin/env bash
# Developer check: links src/main/res with aapt into a private folder and compiles every source with javac,
# printing the errors (optionally only those whose path matches $1). Needs one `mvn -B generate-sources` first
# (it unpacks the AARs into target/classes) and target/cp.txt (mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt).
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d /tmp/check.XXXX)
res_args=(); pkgs=()
for d in target/aar-x/*; do
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res_args+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p $out/r $out/classes
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J $out/r > $out/aapt.log 2>&1 \
  || { grep -v 'libpng warning' $out/aapt.log; echo "aapt failed"; }
find src/main/java stubs/java $out/r -name '*.java' > $out/files
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -source 8 -target 8 \
  -cp "target/classes:$(cat target/cp.txt)" -d $out/classes @$out/files > $out/javac.log 2>&1
if [ -n "${1:-}" ]; then grep -A2 -E "^[^ ].*$1.*error:" $out/javac.log; else cat $out/javac.log; fi
echo "errors in total: $(grep -c 'error:' $out/javac.log)  (full log: $out/javac.log)"
