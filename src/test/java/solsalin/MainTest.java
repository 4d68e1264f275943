/*
 * Runs Main.main once before all tests, feeding it the single input line "ENDE", and keeps
 * everything it prints in ausgabe; most tests then cut sections out of that text with abschnitt
 * and count matching lines with zeilen. The other tests build their own Main, pipe console input
 * through lauf and check the prompts and results. The Derby database lives in memory and is
 * dropped after each test and after the initial run, so every test starts without data.
 */
package solsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

import solsalin.entities.Mitarbeiter;

class MainTest {

  /**
   * Separator that the expected texts put between the output of consecutive queries.
   */
  private static final String TRENNER = "-------------------\n";
  /**
   * Written once in mainLaufen and then only read by the tests.
   */
  private static String ausgabe;

  // Laesst r mit der Eingabe eingabe laufen und liefert, was es auf System.out schreibt.
  static String lauf(String eingabe, Runnable r) {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream puffer = new ByteArrayOutputStream();
    // Eingabe sees that System.in was replaced and opens a fresh Scanner with anfrageOffen reset,
    // so each run starts with a clean reader.
    System.setIn(new ByteArrayInputStream(eingabe.getBytes()));
    System.setOut(new PrintStream(puffer, true));
    try {
      r.run();
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    return puffer.toString();
  }

  // Die Datenbank liegt im Speicher und bleibt in der JVM bis zum drop: jeder Test beginnt leer.
  @AfterEach
  void datenbankVerwerfen() {
    try {
      DriverManager.getConnection("jdbc:derby:memory:beispielanfragen;drop=true");
    } catch (SQLException e) {
      // Derby meldet auch das gelungene Verwerfen als SQLException.
    }
  }

  @BeforeAll
  static void mainLaufen() {
    // @AfterEach does not follow @BeforeAll, so the data from this run is dropped by hand here.
    ausgabe = lauf("ENDE\n", () -> Main.main(new String[0]));
    new MainTest().datenbankVerwerfen();
  }

  static String abschnitt(String von, String bis) {
    // Skips past the line that ends with von; the search for bis starts there, so the section
    // stops at the first later line that ends with bis.
    int start = ausgabe.indexOf(von + "\n") + von.length() + 1;
    return ausgabe.substring(start, ausgabe.indexOf(bis + "\n", start));
  }

  static int zeilen(String text, String regex) {
    // MULTILINE makes ^ and $ match at every line, so a pattern spanning several lines counts as
    // one match per block.
    Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
    int n = 0;
    while (m.find()) {
      n++;
    }
    return n;
  }

  @Test
  void beispieldaten() {
    assertEquals(4, zeilen(abschnitt("Mitarbeiter", "Projektauftrag"), "^\\d+: \\w+ Auftraege"));
    assertEquals(6, zeilen(abschnitt("Projektauftrag", "Projekt"), "^Aufgabe "));
    assertEquals(2, zeilen(abschnitt("Projekt", "Rolle"), "^Projekt "));
    // The Rolle section ends at the first "true" line, which is where existenzPruefen's output
    // begins.
    assertEquals(3, zeilen(abschnitt("Rolle", "true"), "^\\d+: \\w+ \\["));
  }

  @Test
  void anzeigen() {
    assertTrue(ausgabe.matches("(?s)Mitarbeiter\n\\d+: .*\nProjektauftrag\nAufgabe .*\nProjekt\nProjekt .*\nRolle\n\\d+: .*"));
    assertEquals(1, zeilen(ausgabe, "^Aufgabe Sensoren \\(\\d+\\) durch Ivan als C$"));
    assertEquals(1, zeilen(ausgabe, "^\\d+: Java \\[ Ivan Fatma Urs \\]$"));
  }

  @Test
  void existenzPruefen() {
    assertTrue(ausgabe.contains("\ntrue\nfalse\nSELECT p FROM Projekt p\n"));
  }

  @Test
  void anfragenGescheitertUndWeiter() {
    // A failed query prints its error and the separator, and the next query still runs.
    assertEquals(1, zeilen(ausgabe, "^SELECT p.auftraege.bearbeiter FROM Projekt p\nAnfrage gescheitert: .*\n"
            + TRENNER + "SELECT pa.bearbeiter FROM Projektauftrag pa$"));
    assertTrue(ausgabe.contains("SELECT p.name FROM Projekt p\nBonitaet\nBremse\n" + TRENNER));
  }

  @Test
  void anfragen2PacktZeilenAus() {
    String rollen = abschnitt("SELECT r.name, r.tagessatz FROM Rolle r", "SELECT m.name FROM Projektauftrag pa, "
            + "Mitarbeiter m WHERE pa.bearbeiter=m  AND pa.titel='Sensoren'");
    // Each row of the two-column query is printed as an Object[] and then its values, one per
    // indented line.
    assertEquals(3, zeilen(rollen, " :: \\[Ljava.lang.Object;$"));
    assertTrue(rollen.contains("\n  Java\n  60\n"));
  }

  @Test
  void projektVonBindetDenNamen() {
    String anfrage = "SELECT p.name FROM Projekt p JOIN p.auftraege pa WHERE pa.bearbeiter.name= :mname\n";
    // The same bound query appears twice: once it yields Bonitaet, and once it yields nothing
    // before the separator.
    assertTrue(ausgabe.contains(anfrage + "Bonitaet\n" + TRENNER + anfrage + TRENNER + "Bonitaet\n1: "));
  }

  @Test
  void zeigeMAMitFaehigkeitenUndZeigeMitarbeiter() {
    String marke = TRENNER + "Bonitaet\n";
    String rest = ausgabe.substring(ausgabe.lastIndexOf(marke) + marke.length(), ausgabe.indexOf("Anfrage eingeben"));
    // Splits at every newline that is followed by "digits: ", which gives one piece per employee
    // shown.
    String[] ma = rest.split("\n(?=\\d+: )");
    assertEquals(3, ma.length);
    assertTrue(ma[0].matches("(?s)\\d+: (Ivan|Heinz) .*") && ma[1].matches("(?s)\\d+: (Ivan|Heinz) .*"));
    // Exactly one of the first two pieces is Ivan, so together they show both Ivan and Heinz.
    assertTrue(ma[0].contains(": Ivan ") != ma[1].contains(": Ivan "));
    // Die Mitarbeiter sind 1 bis 4, und zeigeMitarbeiter(2) zeigt den, den anzeigen unter 2 auflistet.
    assertEquals(4, zeilen(abschnitt("Mitarbeiter", "Projektauftrag"), "^[1-4]: "));
    assertTrue(ma[2].startsWith("2: "));
    assertTrue(abschnitt("Mitarbeiter", "Projektauftrag").contains(ma[2]));
  }

  @Test
  @Timeout(value = 30, threadMode = ThreadMode.SEPARATE_THREAD)
  void anfragenKonsole() {
    Main jpa = new Main();
    jpa.beispieldaten();
    String konsole = lauf("SELECT r.name,\n  r.tagessatz FROM Rolle r\n  WHERE r.tagessatz > 55;\n"
            + "SELECT x FROM Nix x;\nende\nSELECT r FROM Rolle r;\n", jpa::anfragen);
    jpa.schliessen();
    assertEquals(3, zeilen(konsole, "^Anfrage eingeben"));
    assertTrue(konsole.contains("\n  Java\n  60\n") && konsole.contains("\n  Cobol\n  70\n"));
    // The condition tagessatz > 55 keeps 60 and 70, so no row with 50 may appear.
    assertFalse(konsole.contains("  50\n"));
    assertEquals(2, zeilen(konsole, "^Anfrage gescheitert: .*Nix"));
  }

  @Test
  @Timeout(value = 30, threadMode = ThreadMode.SEPARATE_THREAD)
  void anfragenEndetMitDerEingabe() {
    Main jpa = new Main();
    // The line has no ";" and no newline, so Eingabe returns it, then returns ";" to close the
    // open query, then returns ENDE.
    String konsole = lauf("SELECT r FROM Rolle r", jpa::anfragen);
    assertEquals(2, zeilen(konsole, "^Anfrage eingeben"));
    assertTrue(konsole.contains("\nSELECT r FROM Rolle r \n"));
    // Empty input makes Eingabe return ENDE at once, which leaves a single prompt even though jpa
    // is reused.
    assertEquals(1, zeilen(lauf("", jpa::anfragen), "^Anfrage eingeben"));
    jpa.schliessen();
  }

  @Test
  void schliessenZweimal() {
    Main jpa = new Main();
    jpa.schliessen();
    // A second schliessen does not throw, but using the closed instance afterwards throws
    // IllegalStateException.
    jpa.schliessen();
    assertThrows(IllegalStateException.class, () -> jpa.existenzPruefen("Rolle"));
  }

  @Test
  void zuMinrOhneMitarbeiter() {
    EntityManagerFactory emf = Persistence.createEntityManagerFactory("JPA20BeispielAnfragenPU");
    try {
      // With no sample data loaded, the lookup of number 2 finds no row.
      assertThrows(NoResultException.class, () -> Mitarbeiter.zuMinr(2, emf.createEntityManager()));
    } finally {
      emf.close();
    }
  }
}
