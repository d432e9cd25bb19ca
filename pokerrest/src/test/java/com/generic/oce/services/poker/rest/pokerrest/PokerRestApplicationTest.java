/*
 * Checks PokerRestApplication's start-up against the installation path given in a system property.
 * With a library tree built by a shell script, main must log the library it loads; with an empty
 * folder, it must throw a fixed message. Log messages are captured by a handler on the class's
 * java.util.logging logger for the length of the call, and the property is cleared after each
 * test.
 */
package com.generic.oce.services.poker.rest.pokerrest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokerRestApplicationTest {

  private static final String PATH_KEY = "oce.publisher.Installation.Path";

  @AfterEach
  void clearPath() {
    // Cleared so one test's path cannot reach the next through the JVM-wide properties.
    System.clearProperty(PATH_KEY);
  }

  @Test
  void loadsLibraryAndStarts(@TempDir Path dir) throws Exception {
    // The script path is relative to the working directory, so the test needs bash and must run
    // from the module folder; exit code 0 means the tree was built in dir.
    Process build = new ProcessBuilder("bash", "../stubs/poker/build.sh", dir.toString()).inheritIO().start();
    assertEquals(0, build.waitFor());
    // The trailing slash matters, since the expected message puts ImagingServices straight after
    // it.
    System.setProperty(PATH_KEY, dir + "/");
    List<String> messages = new ArrayList<>();
    Logger logger = Logger.getLogger(PokerRestApplication.class.getCanonicalName());
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord logRecord) {
        messages.add(logRecord.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    logger.addHandler(handler);
    try {
      // web-application-type none lets Spring start without a web server, so main returns.
      PokerRestApplication.main(new String[] {"--spring.main.web-application-type=none"});
    } finally {
      // Removed in finally so the handler leaves the shared logger even when main throws.
      logger.removeHandler(handler);
    }
    // Must match exactly, including the backslash before the version folder and the platform
    // separator before poker.dll.
    String expected = "Poker Service: loading library " + dir + "/ImagingServices\\3.1.11.0" + File.separatorChar + "poker.dll";
    assertTrue(messages.contains(expected), messages.toString());
  }

  @Test
  void failsWithoutLibrariesFolder(@TempDir Path dir) {
    System.setProperty(PATH_KEY, dir + "/");
    // dir is an empty temporary folder, so it has no libraries folder.
    Exception e = assertThrows(Exception.class, () -> PokerRestApplication.main(new String[0]));
    assertEquals("Poker Service: Invalid path for libraries folder", e.getMessage());
  }
}
