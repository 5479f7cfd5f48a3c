# Build step run by Maven (exec-maven-plugin): puts the classes of the support library's AARs
# (copied to target/aars) on the class paths and compiles the app's and their resources with aapt.
set -e
cd target
res= packages=
for aar in aars/*/*.aar; do
  scope=${aar#aars/}; scope=${scope%%/*}
  dir=aar/$(basename "$aar" .aar)
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q "$aar" -d "$dir"
  out=classes; [ "$scope" = test ] && out=test-classes
  mkdir -p $out
  # exit 11: a jar without META-INF
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d $out || [ $? = 11 ]
  if [ "$scope" != test ] && [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
