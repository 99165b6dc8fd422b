package game;

/**
 * Level set data; the score and time arrays have one slot per entry in names.
 */
public final class LevelData {
  public int targetScore;
  public int rows, cols;

  public int stars = 0;

  public int medals = 0;
  public boolean completed = false;
  public int[] scores;
  public long[] bestTimes;
  public long[] times;

  public int width, height;

  public String[] names;
  public String[] hints;
  public String description = "";
  private String[] labels;

  public boolean enabled = true, visible = true;

  /**
   * This overload ignores its score, rows, width and height arguments and uses fixed values
   * instead.
   */
  public LevelData(int score, int rows, int stars,
      String[] labels,
      String[] names,
      String description,
      int width, int height, String[] hints) {
    targetScore = 2000;
    this.rows = 8;
    this.cols = 14;

    this.hints = hints;
    this.labels = labels;
    this.names = names;
    this.bestTimes = new long[names.length];
    this.times = new long[names.length];
    this.description = description;
    this.height = 14;

    this.scores = new int[names.length];
    // -1 marks an entry with no score yet.
    for (int i = 0; i < names.length; i++)
      scores[i] = -1;

    this.width = 9;
  }

  public LevelData(int score, int rows, int stars,
      String[] labels,
      String[] names,
      String description,
      int width, int height) {
    targetScore = score;
    this.rows = rows;
    this.cols = 11;

    this.labels = labels;
    this.names = names;
    this.bestTimes = new long[names.length];
    this.times = new long[names.length];
    this.description = description;
    this.height = height;

    this.scores = new int[names.length];
    for (int i = 0; i < names.length; i++)
      scores[i] = -1;

    this.width = width;
  }

  /** Returns the label at the given index, falling back to the plain name. */
  public final String getName(int ix) {
    // A labels array shorter than names falls back to names for the higher indices; names must
    // cover ix.
    if (labels != null && ix < labels.length) {
      return labels[ix];
    }

    return names[ix];
  }
}
