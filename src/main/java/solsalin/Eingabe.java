package solsalin;

import java.io.InputStream;
import java.util.Scanner;

public class Eingabe {

  // One Scanner for the whole run, so that lines read ahead from piped input are not lost. A new
  // one is only made when System.in is replaced.
  private static InputStream quelle;
  private static Scanner leser;
  // true while the lines read so far started a query that no line ending with ";" closed yet.
  private static boolean anfrageOffen;

  // Liest die naechste Zeile ohne Zeilenende. Am Ende der Eingabe wird eine offene Anfrage mit ";"
  // abgeschlossen und danach ENDE geliefert, damit Main.anfragen() endet.
  public static String leseString() {
    if (quelle != System.in) {
      quelle = System.in;
      leser = new Scanner(quelle);
      anfrageOffen = false;
    }
    String zeile;
    if (leser.hasNextLine()) {
      zeile = leser.nextLine();
      anfrageOffen = !zeile.endsWith(";");
    } else {
      zeile = anfrageOffen ? ";" : "ENDE";
      anfrageOffen = false;
    }
    return zeile;
  }
}
