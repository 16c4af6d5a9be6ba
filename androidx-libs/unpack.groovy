// Unpacks every AAR dependency of this module: classes.jar and libs/*.jar into target/classes,
// res/ and AndroidManifest.xml into target/aar-res/<artifactId>/ (for aapt in the app module).
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def resRoot = new File(target, 'aar-res')
def marker = new File(target, 'aar-unpacked')
def aars = project.artifacts.findAll { it.type == 'aar' }
def stamp = aars.collect { it.file.name }.sort().join('\n')
if (marker.exists() && marker.text == stamp) return
classes.mkdirs()

def unjar = { InputStream input ->
    def zin = new ZipInputStream(input)
    def e
    while ((e = zin.nextEntry) != null) {
        if (e.directory || e.name.startsWith('META-INF/MANIFEST') || e.name == 'module-info.class') continue
        def out = new File(classes, e.name)
        out.parentFile.mkdirs()
        out.withOutputStream { it << zin }
    }
}

aars.each { a ->
    def zip = new ZipFile(a.file)
    def dir = new File(resRoot, a.artifactId)
    zip.entries().each { e ->
        if (e.directory) return
        if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
            zip.getInputStream(e).withCloseable { unjar(it) }
        } else if (e.name.startsWith('res/') || e.name == 'AndroidManifest.xml') {
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            def bytes = zip.getInputStream(e).bytes
            if (e.name.startsWith('res/values') && e.name.endsWith('.xml')) {
                // aapt v1 wants ids as items and does not know android:lStar (API 31).
                def text = new String(bytes, 'UTF-8')
                text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                text = text.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                text = text.replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
                bytes = text.getBytes('UTF-8')
            }
            out.bytes = bytes
        }
    }
    zip.close()
}
marker.text = stamp
