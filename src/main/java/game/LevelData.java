package game;

/**
 * Level set data; the layer and time arrays have one slot per entry in names.
 */
public final class LevelData {
  public int id;
  public int rows, cols;

  public int currentStage = 0;

  public int highestStage = 0;
  public boolean completed = false;
  public int[] visibleLayers;
  public long[] bestTimes;
  public long[] times;

  public int width, height;

  public String[] names;
  public String[] hints;
  public String description = "";
  private String[] labels;

  public boolean enabled = true, visible = true;

  /**
   * This overload ignores its id, rows, cols, width and height arguments and uses fixed values
   * instead.
   */
  public LevelData(int id, int rows, int cols,
      String[] labels,
      String[] names,
      String description,
      int width, int height, String[] hints) {
    this.id = 2000;
    this.rows = 8;
    this.cols = 14;

    this.hints = hints;
    this.labels = labels;
    this.names = names;
    this.bestTimes = new long[names.length];
    this.times = new long[names.length];
    this.description = description;
    this.height = 14;

    this.visibleLayers = new int[names.length];
    // -1 marks a stage that shows the default layers.
    for (int i = 0; i < names.length; i++)
      visibleLayers[i] = -1;

    this.width = 9;
  }

  public LevelData(int id, int rows, int cols,
      String[] labels,
      String[] names,
      String description,
      int width, int height) {
    this.id = id;
    this.rows = rows;
    this.cols = 11;

    this.labels = labels;
    this.names = names;
    this.bestTimes = new long[names.length];
    this.times = new long[names.length];
    this.description = description;
    this.height = height;

    this.visibleLayers = new int[names.length];
    for (int i = 0; i < names.length; i++)
      visibleLayers[i] = -1;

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
