/*
 * Folds text to a plain form: it lowercases the text, then maps each Lithuanian accented letter in
 * the table to its bare Latin letter.
 */
package lt.cyvania.ozas.helpers;

public class StringSimplifier {

  private static final Replaceable[] REPLACEABLES = new Replaceable[] {
    new Replaceable('ą', 'a'),
    new Replaceable('č', 'c'),
    new Replaceable('ę', 'e'),
    new Replaceable('ė', 'e'),
    new Replaceable('į', 'i'),
    new Replaceable('š', 's'),
    new Replaceable('ų', 'u'),
    new Replaceable('ū', 'u'),
    new Replaceable('ž', 'z')
  };


  private static class Replaceable {

    public final char normal;
    public final char simple;


    public Replaceable(char normal, char simple) {
      this.normal = normal;
      this.simple = simple;
    }

  }


  public static String simplify(String string) {
    // Lowercasing comes first so the table needs only lowercase letters: "ŽĄSIS" becomes "žąsis"
    // and then "zasis".
    String simplifiedString = string.toLowerCase();

    for (Replaceable replaceable : REPLACEABLES) {
      simplifiedString = simplifiedString.replace(replaceable.normal, replaceable.simple);
    }

    return simplifiedString;
  }

}
