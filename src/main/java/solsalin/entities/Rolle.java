/*
 * Maps a role entity with a name, a daily rate tagessatz and the employees who can fill it. Rolle
 * owns the many-to-many link, so only entries added through mitarbeiterHinzu or setMitarbeiter end
 * up in the join table; Mitarbeiter.rollen mirrors them in memory.
 */
package solsalin.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Version;

@Entity
public class Rolle implements Serializable {

  @Id
  @GeneratedValue
  private int rid;
  private String name;
  private int tagessatz;
  /**
   * The cascade means that persisting a role also persists any new employee in this list.
   */
  @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  @Basic(fetch = FetchType.LAZY)
  private List<Mitarbeiter> mitarbeiter = new ArrayList<Mitarbeiter>();

  // Moegliche Race Conditions vermeiden:
  @Version
  private int version;

  public Rolle() {
  }

  /**
   * tagessatz is stored as given, with no range check; the sample data uses 50 to 70.
   */
  public Rolle(String name, int tagessatz) {
    this();
    this.name = name;
    this.tagessatz = tagessatz;
  }

  public int getRid() {
    return rid;
  }

  public void setRid(int rid) {
    this.rid = rid;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void mitarbeiterHinzu(Mitarbeiter m) {
    getMitarbeiter().add(m);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getTagessatz() {
    return tagessatz;
  }

  public void setTagessatz(int tagessatz) {
    this.tagessatz = tagessatz;
  }

  public List<Mitarbeiter> getMitarbeiter() {
    return mitarbeiter;
  }

  public void setMitarbeiter(List<Mitarbeiter> mitarbeiter) {
    this.mitarbeiter = mitarbeiter;
  }

  @Override
  public String toString() {
    // Lists the names of the employees in this role after its ID, e.g. rid: Java [ Ivan Fatma Urs
    // ] for the sample data.
    StringBuffer ergebnis = new StringBuffer(
                    rid + ": " + name + " [ ");
    for (Mitarbeiter m : mitarbeiter) {
      ergebnis.append(m.getName() + " ");
    }
    ergebnis.append("]");
    return ergebnis.toString();
  }
}
