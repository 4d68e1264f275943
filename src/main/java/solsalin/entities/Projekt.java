/*
 * Maps a project entity with a generated ID, a name and a set of tasks. The task link has no
 * mappedBy, so Projekt owns it, and by JPA default it is stored through a join table; tasks hold
 * no reference back to their project.
 */
package solsalin.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Version;

@Entity
public class Projekt implements Serializable {

  @Id
  @GeneratedValue
  private int projektid;
  private String name;
  /**
   * Cascading PERSIST means that persisting a project inserts its new tasks, which is how the
   * tasks built in main reach the database.
   */
  @OneToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  private Set<Projektauftrag> auftraege = new HashSet<Projektauftrag>();

  // Moegliche Race Conditions vermeiden:
  @Version
  private int version;

  public Projekt() {
  }

  public Projekt(String name) {
    this();
    this.name = name;
  }

  public void projektauftragHinzu(Projektauftrag p) {
    getAuftraege().add(p);
  }

  public Set<Projektauftrag> getAuftraege() {
    return auftraege;
  }

  public void setAuftraege(Set<Projektauftrag> auftraege) {
    this.auftraege = auftraege;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // For the sample data this gives e.g. Projekt Bonitaet (id) [Historie Konten Raten ], with
    // titles in the set's iteration order.
    StringBuffer ergebnis = new StringBuffer(
                    "Projekt " + name + " (" + projektid + ") [");
    for (Projektauftrag p : auftraege) {
      ergebnis.append(p.getTitel() + " ");
    }
    ergebnis.append("]");
    return ergebnis.toString();
  }
}
