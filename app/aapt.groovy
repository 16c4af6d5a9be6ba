// Links the app's res/ with every AAR's res/ (unpacked by androidx-libs and androidx-test-libs)
// through Debian's aapt: writes the R classes of the AARs' packages, the resources APK and the
// manifest that Robolectric reads. Fails when aapt's ids for the app differ from R.java's.
def base = project.basedir
def build = new File(project.build.directory)
def gen = new File(build, 'generated-sources/r')
def merged = new File(build, 'merged')
def appManifest = new File(base, '../src/main/AndroidManifest.xml')
def aarDirs = ['../androidx-libs/target/aar-res', '../androidx-test-libs/target/aar-res']
        .collectMany { (new File(base, it).listFiles() ?: []) as List }.sort { it.name }
def resArgs = []
def packages = []
def activities = []
aarDirs.each { d ->
    def res = new File(d, 'res')
    if (res.isDirectory()) resArgs += ['-S', res.path]
    def m = new File(d, 'AndroidManifest.xml')
    if (m.exists()) {
        def text = m.text
        def pkg = (text =~ /package="([^"]+)"/)
        if (pkg.find()) packages << pkg.group(1)
        activities += (text =~ /(?s)<activity\b[^>]*\/>|<activity\b.*?<\/activity>/).collect { it }
    }
}
gen.deleteDir(); gen.mkdirs(); merged.mkdirs()
// The copy of the sources that compile, and their classes, are made anew after this script.
new File(build, "ff-src").deleteDir()
new File(build, "classes").deleteDir()
new File(build, "ff-test").deleteDir()
new File(build, "test-classes").deleteDir()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', appManifest.path,
           '-S', new File(base, '../src/main/res').path] + resArgs +
        ['-I', '/usr/share/android-framework-res/framework-res.apk',
         '--extra-packages', packages.unique().join(':'), '-J', gen.path,
         '-F', new File(build, 'resources.ap_').path,
         '--min-sdk-version', '26', '--target-sdk-version', '34']
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// core's ColorStateListItem_android_lStar reads the app-namespaced lStar (android:lStar is dropped).
gen.eachFileRecurse { f ->
    if (f.name == 'R.java') {
        f.text = f.text.replaceAll(/(public static final int ColorStateListItem_lStar=(\d+);)/,
                '$1\n        public static final int ColorStateListItem_android_lStar=$2;')
    }
}

// The committed R.java keeps its ids; aapt's copy of the app's R is compared, then dropped.
def ids = { String text -> (text =~ /int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);/).collect { it }.collectEntries { [(it[1]): Long.decode(it[2])] } }
def ours = new File(gen, 'cn/britevia/frostflare/R.java')
def committed = ids(new File(base, '../src/main/java/cn/britevia/frostflare/R.java').text)
def generated = ids(ours.text)
committed.each { k, v ->
    if (generated[k] != v) throw new RuntimeException("R.java: $k is $v, aapt gives ${generated[k]}")
}
ours.delete()

// Robolectric's manifest: the app's, with the AARs' activities (ui-test-manifest's ComponentActivity).
merged.toPath().resolve('AndroidManifest.xml').toFile().text =
        appManifest.text.replace('</application>', activities.join('\n') + '\n    </application>')
