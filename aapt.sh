# Unpacks the AARs that target/aar holds, puts their classes in target/classes and makes R and the resource apk with aapt
set -e
cd target
mkdir -p classes r
S= P=
for a in aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; (cd $d && jar xf ../../$a)
  (cd classes && jar xf ../$d/classes.jar)
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F bratenia.ap_
javac -nowarn -d classes $(find r -name R.java)
