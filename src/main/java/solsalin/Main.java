/*
 * Sets up one entity manager for a persistence unit and fills the database with sample projects,
 * roles, employees and project tasks. It then runs JPQL queries against that data and prints each
 * result row. The constructor opens the factory and manager that every other method shares, so it
 * must run first, and schliessen must run last. main drives the sequence: beispieldaten writes the
 * data in one transaction, the query methods read it back, and anfragen finally reads queries
 * typed by the user until ENDE.
 */
package solsalin;

import java.util.Collection;
import java.util.Iterator;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

import solsalin.entities.Mitarbeiter;
import solsalin.entities.Projekt;
import solsalin.entities.Projektauftrag;
import solsalin.entities.Rolle;

public class Main {


  /**
   * Both are created once in the constructor and closed together in schliessen; every query method
   * uses em rather than opening its own.
   */
  private EntityManagerFactory eMF;
  private EntityManager em;


  /**
   * The employee is named through the parameter :mname rather than by string concatenation, so the
   * bound value is compared as a whole against bearbeiter.name; with the sample data, :mname = Urs
   * matches Historie, which belongs to Bonitaet.
   */
  private static final String PROJEKT_VON = "SELECT p.name FROM "
          + "Projekt p JOIN p.auftraege pa WHERE pa.bearbeiter.name= :mname";



  public Main() {
    // The name must match a persistence unit defined in the persistence configuration, otherwise
    // no factory can be created.
    eMF = Persistence.createEntityManagerFactory("JPA20BeispielAnfragenPU");
    em = eMF.createEntityManager();
  }

  public void beispieldaten() {
    // Projektdaten:
    Projekt p1 = new Projekt("Bonitaet");
    Projekt p2 = new Projekt("Bremse");

    // Rollen:
    Rolle r1 = new Rolle("Java", 60);
    Rolle r2 = new Rolle("C", 50);
    Rolle r3 = new Rolle("Cobol", 70);

    // Mitarbeiter:
    Mitarbeiter m1 = new Mitarbeiter("Ivan");
    Mitarbeiter m2 = new Mitarbeiter("Fatma");
    Mitarbeiter m3 = new Mitarbeiter("Urs");
    Mitarbeiter m4 = new Mitarbeiter("Heinz");

    // Projektauftraege
    Projektauftrag pa[] = {new Projektauftrag("Historie"), new Projektauftrag("Konten"), new Projektauftrag("Raten"),
                           new Projektauftrag("Sensoren"), new Projektauftrag("Fusion"), new Projektauftrag("Display")};

    // Assoziationen
    for (int i = 0; i < 3; i++) {
      // Splits the six tasks into two groups: indices 0 to 2 (Historie, Konten, Raten) go to
      // Bonitaet and indices 3 to 5 (Sensoren, Fusion, Display) go to Bremse.
      p1.projektauftragHinzu(pa[i]);
      p2.projektauftragHinzu(pa[i + 3]);
    }

    // Each role link is set on both sides because Rolle.mitarbeiter owns the stored link while
    // Mitarbeiter.rollen is only its mapped inverse; setting just one side would leave the
    // in-memory objects out of step with what is stored.
    m1.rolleHinzu(r1);
    r1.mitarbeiterHinzu(m1);
    m1.rolleHinzu(r2);
    r2.mitarbeiterHinzu(m1);

    m2.rolleHinzu(r1);
    r1.mitarbeiterHinzu(m2);
    m2.rolleHinzu(r3);
    r3.mitarbeiterHinzu(m2);

    m3.rolleHinzu(r1);
    r1.mitarbeiterHinzu(m3);

    m4.rolleHinzu(r2);
    r2.mitarbeiterHinzu(m4);

    pa[0].setRolle(r1);
    pa[1].setRolle(r3);
    pa[2].setRolle(r1);
    pa[3].setRolle(r2);
    pa[4].setRolle(r2);
    pa[5].setRolle(r1);

    // setBearbeiter fills the owning foreign key; auftragHinzu only updates the inverse set, so
    // toString and later reads through this manager see the task without a reload.
    pa[0].setBearbeiter(m3);
    m3.auftragHinzu(pa[0]);
    pa[1].setBearbeiter(m2);
    m2.auftragHinzu(pa[1]);
    pa[2].setBearbeiter(m1);
    m1.auftragHinzu(pa[2]);
    pa[3].setBearbeiter(m1);
    m1.auftragHinzu(pa[3]);
    pa[4].setBearbeiter(m1);
    m1.auftragHinzu(pa[4]);
    pa[5].setBearbeiter(m2);
    m2.auftragHinzu(pa[5]);

    // Only employees and projects are persisted explicitly; roles and tasks reach the manager
    // through the PERSIST cascades on rollen, auftraege and the task associations.
    Object o[] = {m1, m2, m3, m4, p1, p2};

    // persist runs inside a transaction so that the inserts are written on commit.
    em.getTransaction().begin();
    for (int i = 0; i < o.length; i++) {
      em.persist(o[i]);
    }
    em.getTransaction().commit();
  }

  // Prueft ob es die Tabelle (Klasse) gibt
  public boolean existenzPruefen(String tabelle) {
    // createQuery parses the statement without running it; an unknown entity name makes it throw
    // IllegalArgumentException, so the call with Miarbeiter in main yields false.
    try {
      em.createQuery("SELECT o FROM " + tabelle + " o");
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public void anfragen() {
    String anfrage = "";
    // Each typed line is stored with a trailing space, so the sentinel is ENDE plus a space. It is
    // matched case-insensitively and only when ENDE is the first line of an input.
    while (!anfrage.toUpperCase().equals("ENDE ")) {
      anfrage = "";
      System.out.println("Anfrage eingeben (Programmende mit ENDE, am Anfrageende"
              + " ein ;)");
      // Keeps reading lines until the text ends with a semicolon at the end of a line; a semicolon
      // in the middle of a line does not finish the query.
      while (!anfrage.toUpperCase().equals("ENDE ") && !anfrage.endsWith("; ")) {
        anfrage += Eingabe.leseString() + " ";
      }
      if (!anfrage.toUpperCase().equals("ENDE ")) {
        // Drops the final semicolon and space: typing SELECT p FROM Projekt p; gives SELECT p FROM
        // Projekt p; plus a space, which becomes SELECT p FROM Projekt p.
        anfrage = anfrage.substring(0, anfrage.length() - 2);
        try {
          Query query = em.createQuery(anfrage);
          Collection erg = query.getResultList();
          Iterator it = erg.iterator();
          while (it.hasNext()) {
            System.out.println(it.next());
          }
        } catch (Exception e) {
          System.out.println("Anfrage gescheitert: " + e.getMessage());
        }
        // The same query text is then run a second time through anfragen2, which also prints each
        // row's class; that run reports its own failure if the first one failed.
        anfragen2(anfrage);
      }
    }
  }

  // Anfrage in QueryLanguage
  public void anfragen(String ql) {
    // Echoes the query before its results; the finally block prints the separator whether the
    // query succeeds or fails.
    System.out.println(ql);
    try {
      Query query = em.createQuery(ql);
      Collection erg = query.getResultList();
      Iterator it = erg.iterator();
      while (it.hasNext()) {
        System.out.println(it.next());
      }
    } catch (Exception e) {
      System.out.println("Anfrage gescheitert: " + e.getMessage());
      return;
    } finally {
      System.out.println("-------------------");
    }
  }

  public void anfragen2(String ql) {
    System.out.println(ql);
    try {
      Query query = em.createQuery(ql);
      Collection erg = query.getResultList();
      Iterator it = erg.iterator();
      while (it.hasNext()) {
        Object o = it.next();
        System.out.println(o + " :: " + o.getClass().getName());
        // A query with several select items returns each row as Object[], whose JVM class name is
        // this string; SELECT r.name, r.tagessatz thus prints each row and then, indented, values
        // such as Java and 60.
        if (o.getClass().getName().equals("[Ljava.lang.Object;")) {
          Object[] oa = (Object[]) o;
          for (int i = 0; i < oa.length; i++) {
            System.out.println("  " + oa[i]);
          }
        }
      }
    } catch (Exception e) {
      System.out.println("Anfrage gescheitert: " + e.getMessage());
    }

  }

  public void anzeigen() {
    // Lists every entity by its entity name; unlike the other query methods, a failing query here
    // is not caught.
    String[] entitaeten = {"Mitarbeiter", "Projektauftrag", "Projekt", "Rolle"};
    for (int i = 0; i < entitaeten.length; i++) {
      String anfrage = "SELECT o FROM " + entitaeten[i] + " o";
      Query query = em.createQuery(anfrage);
      Collection erg = query.getResultList();
      System.out.println(entitaeten[i]);
      Iterator it = erg.iterator();
      while (it.hasNext()) {
        System.out.println(it.next());
      }
    }
  }

  public void projektVon(String name) {
    System.out.println(PROJEKT_VON);
    try {
      // setParameter binds the name as a value, so any quote or OR text passed in becomes part of
      // the name being compared.
      Query query = em.createQuery(PROJEKT_VON).setParameter("mname", name);
      Collection erg = query.getResultList();
      Iterator it = erg.iterator();
      while (it.hasNext()) {
        System.out.println(it.next());
      }
    } catch (Exception e) {
      System.out.println("Anfrage gescheitert: " + e.getMessage());
      return;
    } finally {
      System.out.println("-------------------");
    }
  }

  // forgeschrittene ParameterUebergabe:
  public void projektVon2(String name) {
    // Runs the same query as projektVon but with no echo, separator or error handling, so a query
    // failure propagates to the caller.
    Query query = em.createQuery(PROJEKT_VON).setParameter("mname", name);
    Collection erg = query.getResultList();
    Iterator it = erg.iterator();
    while (it.hasNext()) {
      System.out.println(it.next());
    }
  }

  // Nutzung der ::entities::
  public void zeigeMitarbeiter(int minr) {
    // zuMinr runs a single-result query, so an ID with no employee raises an exception here rather
    // than printing null.
    System.out.println(Mitarbeiter.zuMinr(minr, em));
  }

  public void zeigeMAMitFaehigkeiten(String faehigkeit) {
    for (Mitarbeiter m : Mitarbeiter.mitFaehigkeit(faehigkeit, em)) {
      System.out.println(m);
    }
  }

  public void schliessen() {
    // Closes the manager before its factory and checks isOpen first, so a second call does
    // nothing.
    if (em != null && em.isOpen()) {
      em.close();
    }
    if (eMF != null && eMF.isOpen()) {
      eMF.close();
    }
  }

  public static void main(String[] args) {
    Main jpa = new Main();
    // Data must be written before any query runs; every query below reads the rows persisted here.
    jpa.beispieldaten();

    jpa.anzeigen();
    // Exception testen;
    System.out.println(jpa.existenzPruefen("Mitarbeiter"));
    System.out.println(jpa.existenzPruefen("Miarbeiter"));
    // -----------------

    // Projkete lesen:
    jpa.anfragen("SELECT p FROM Projekt p");
    jpa.anfragen("SELECT p.name FROM Projekt p");
    jpa.anfragen("SELECT p.auftraege.bearbeiter FROM Projekt p");
    jpa.anfragen("SELECT pa.bearbeiter FROM Projektauftrag pa");
    jpa.anfragen2("SELECT r.name, r.tagessatz FROM Rolle r");
    jpa.anfragen("SELECT m.name FROM Projektauftrag pa, Mitarbeiter m "
            + "WHERE pa.bearbeiter=m  AND pa.titel='Sensoren'");
    jpa.anfragen("SELECT m.name FROM Projektauftrag pa JOIN pa.bearbeiter m "
            + "WHERE pa.titel='Sensoren'");
    // DISTINCT matters because Ivan handles two of Bremse's three tasks; without it his name would
    // appear twice, next to Fatma.
    jpa.anfragen("SELECT DISTINCT(pa.bearbeiter.name) FROM Projekt p JOIN p.auftraege pa "
            + "  WHERE p.name='Bremse'");
    jpa.anfragen("SELECT p.name FROM "
            + "Projekt p JOIN p.auftraege pa WHERE pa.bearbeiter.name='Urs'");
    // The OR clause is true for every row, so this prints the project name once per task: Bonitaet
    // three times and Bremse three times.
    jpa.anfragen("SELECT p.name FROM Projekt p JOIN p.auftraege pa WHERE pa.bearbeiter.name='Urs' OR p.name!='bla'");

    // Ubergabe von Parametern
    jpa.projektVon("Urs");
    // The quote and the OR text are bound as part of the name, so unlike the literal query above
    // this call returns no project.
    jpa.projektVon("Urs' OR p.name!='bla");

    jpa.projektVon2("Urs");
    jpa.projektVon2("Urs' OR p.name!='bla");

    jpa.zeigeMAMitFaehigkeiten("C");
    jpa.zeigeMitarbeiter(2);

    // The interactive loop runs last and blocks until ENDE is entered; schliessen then releases
    // the manager and the factory.
    jpa.anfragen();

    jpa.schliessen();
  }
}
