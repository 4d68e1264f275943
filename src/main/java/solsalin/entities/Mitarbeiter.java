/*
 * Maps an employee entity with a generated number minr, its tasks and its roles, and offers two
 * lookups that run named queries through an EntityManager the caller passes in. Both collections
 * are inverse sides: the stored links come from Projektauftrag.bearbeiter and Rolle.mitarbeiter,
 * so auftragHinzu and rolleHinzu only keep the in-memory side in step.
 */
package solsalin.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

/**
 * mitFaehigkeit starts from Rolle and follows its owning mitarbeiter list, so for the name C the
 * sample data yields Ivan and Heinz.
 */
@NamedQueries(
            value = {
@NamedQuery(name = "Mitarbeiter.alle",
                    query = "SELECT m FROM Mitarbeiter m"),
@NamedQuery(name = "Mitarbeiter.primaryKey",
                    query = "SELECT m FROM Mitarbeiter m WHERE m.minr = :minr"),
@NamedQuery(
                            name = "Mitarbeiter.mitFaehigkeit",
                            query = "SELECT m FROM Rolle r JOIN r.mitarbeiter m WHERE r.name= :name"
                    )})
@Entity
public class Mitarbeiter implements Serializable {

  private static final long serialVersionUID = 1L;
  // With AUTO the provider chooses how IDs are generated; until one is assigned, minr is 0.
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  private int minr;
  private String name;
  // PERSIST and MERGE cascade to the tasks, so persisting an employee also persists any new task
  // in this set.
  @OneToMany(mappedBy = "bearbeiter", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  @Basic(fetch = FetchType.EAGER)
  private Set<Projektauftrag> auftraege = new HashSet<Projektauftrag>();
  @ManyToMany(mappedBy = "mitarbeiter", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
  @Basic(fetch = FetchType.EAGER)
  private List<Rolle> rollen = new ArrayList<Rolle>();
  // Moegliche Race Conditions vermeiden:
  @Version
  private int version;

  public static Mitarbeiter zuMinr(int minr, EntityManager em) {
    // getSingleResult throws when no employee, or more than one, has this number, rather than
    // returning null.
    return (Mitarbeiter) em.createNamedQuery("Mitarbeiter.primaryKey")
                    .setParameter("minr", minr).getSingleResult();
  }

  public static List<Mitarbeiter> mitFaehigkeit(String name, EntityManager em) {
    // getResultList is untyped, so this return is an unchecked conversion; an unknown role name
    // gives an empty list.
    return em.createNamedQuery("Mitarbeiter.mitFaehigkeit").setParameter("name", name).getResultList();
  }

  public void auftragHinzu(Projektauftrag pa) {
    getAuftraege().add(pa);
  }

  public void rolleHinzu(Rolle r) {
    getRollen().add(r);
  }

  public Mitarbeiter() {
  }

  public Mitarbeiter(String name) {
    this.name = name;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public List<Rolle> getRollen() {
    return rollen;
  }

  public void setRollen(List<Rolle> rollen) {
    this.rollen = rollen;
  }

  public Set<Projektauftrag> getAuftraege() {
    return auftraege;
  }

  public void setAuftraege(Set<Projektauftrag> auftraege) {
    this.auftraege = auftraege;
  }

  public int getMinr() {
    return minr;
  }

  public void setMinr(int id) {
    this.minr = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public int hashCode() {
    // Sinnvoll nur bei manuell gesetztem PK
    return minr;
  }

  @Override
  public boolean equals(Object object) {
    // Sinnvoll nur bei manuell gesetztem PK
    if (!(object instanceof Mitarbeiter)) {
      return false;
    }
    Mitarbeiter other = (Mitarbeiter) object;
    if (this.minr != other.minr) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Lists only task titles and role names, e.g. minr: Urs Auftraege=[ Historie ], then Rollen=[
    // Java ] on a second line.
    StringBuffer ergebnis = new StringBuffer(
                    minr + ": " + name + " Auftraege=[ ");
    for (Projektauftrag a : auftraege) {
      ergebnis.append(a.getTitel() + " ");
    }
    ergebnis.append("]\n   Rollen=[ ");
    for (Rolle r : rollen) {
      ergebnis.append(r.getName() + " ");
    }
    ergebnis.append("]");
    return ergebnis.toString();
  }
}
