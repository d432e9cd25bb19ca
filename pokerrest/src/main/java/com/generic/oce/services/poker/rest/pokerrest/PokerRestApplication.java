package com.generic.oce.services.poker.rest.pokerrest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PokerRestApplication {

  /**
   * Properties file to load dll's.
   */
  private static final String POKER_SERVICE_PROPERTIES = "poker_service.properties";
  /**
   * Libraries path for development installation.
   */
  private static final String DEV_DLLS_PATH = "ops\\PublisherBinaries\\ImagingServices";
  /**
   * Libraries path for customer installation.
   */
  private static final String INSTALLED_DLLS_PATH = "ImagingServices\\3.1.11.0";
  /**
   * Dependencies key.
   */
  private static final String DEPENDENCIES_KEY = "DEPENDENCIES";
  /**
   * Dll extension.
   */
  private static final String DLL_EXTENSION = ".dll";
  /**
   * System property key holding the installation path.
   */
  private static String INSTALLATION_PATH_KEY = "oce.publisher.Installation.Path";
  /**
   * Service logger.
   */
  private static Logger log;

  /**
   * Main method for poker service to be run.
   *
   * @param args command line arguments
   * @throws Exception Generic Exception.
   */
  public static void main(String[] args) throws Exception {
    log = Logger.getLogger(PokerRestApplication.class.getCanonicalName());
    log.setLevel(Level.ALL);
    String rootDirectory = System.getProperty(INSTALLATION_PATH_KEY);
    // The installation path is joined without a separator, so it must end with one; if the
    // property is unset, the path begins with the text "null".
    String librariesFolder = rootDirectory + INSTALLED_DLLS_PATH;

    File file = new File(librariesFolder);
    // Folders are tried in order: installed layout, then development layout, then a bare
    // PublisherBinaries folder. Startup fails if none of them exists.
    if (!file.exists()) {
      librariesFolder = rootDirectory + DEV_DLLS_PATH;
      File f = new File(librariesFolder);
      if (!f.exists()) {
        librariesFolder = rootDirectory + "PublisherBinaries\\ImagingServices";
        f = new File(librariesFolder);
        if (!f.exists()) {
          log.warning("Invalid path for libraries folder");
          throw new Exception("Poker Service: Invalid path for libraries folder");
        }
      }
    }

    Properties properties = loadPropertiesFile(librariesFolder);
    // Entries are neither trimmed nor given an extension here. A missing key throws
    // NullPointerException.
    String[] dlls = properties.getProperty(DEPENDENCIES_KEY).split(",");
    if (librariesFolder == null || dlls.length == 0) {
      log.warning("Poker Service: Failed to load libraries");
      throw new Exception("Poker Service: Failed to load libraries");
    }
    // Native libraries are loaded before Spring starts, in the listed order. A failed System.load
    // throws and stops the remaining loads.
    loadNativeLibraries(librariesFolder, dlls);
    SpringApplication.run(PokerRestApplication.class, args);
  }

  /**
   * Method to load properties file to find list of dll's to be loaded.
   * @param rootDirectory : folder from which dll's should be loaded.
   * @return : Properties file.
   * @throws Exception Generic Exception.
   */
  private static Properties loadPropertiesFile(String rootDirectory) throws Exception {
    Properties properties = null;
    // A missing resource yields null, which load rejects with NullPointerException rather than
    // the IOException caught below.
    try (InputStream fileStream = PokerRestApplication.class.getResourceAsStream("/" + POKER_SERVICE_PROPERTIES)) {
      properties = new Properties();
      properties.load(fileStream);
      return properties;
    } catch (IOException e) {
      log.warning("Poker Service: Failed to load properties files, " + POKER_SERVICE_PROPERTIES);
      throw new Exception("Poker Service: Failed to load properties files, " + POKER_SERVICE_PROPERTIES);
    }
  }

  /**
   * Method load needed native libraries.
   * @param librariesFolder : Libraries folder which should be loaded.
   * @param libraries : list of dll's to be loaded.
   */
  private static void loadNativeLibraries(String librariesFolder, String[] libraries) {
    for (String dll : libraries) {
      String dllPath = librariesFolder + File.separatorChar + dll + DLL_EXTENSION;
      System.load(dllPath);
      log.info("Poker Service: loading library " + dllPath);
    }
  }
}
