import java.io.File;
import java.nio.file.Files;

import com.elverel.utils.ChecksumUtils;
import com.elverel.utils.json.JsonUtil;

/**
 * A caller of the library: prints the SHA-256 checksum of a JSON file, then its JSON
 * pretty-printed with keys in alphabetical order.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    final File file = new File(args[0]);
    System.out.println(ChecksumUtils.computeChecksumForFile(file));
    System.out.println(new JsonUtil().prettyPrintJson(Files.readString(file.toPath())));
  }
}
