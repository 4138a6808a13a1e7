/*
 * Holds six labels indexed by the preview scale and formats the free and total heap in kilobytes.
 */
package unnamed;

public final class MemoryReport {

  public static String[] labels = {
    StringTable.getString(183),
    StringTable.getString(184),
    StringTable.getString(185),
    StringTable.getString(186),
    StringTable.getString(187),
    StringTable.getString(188)
  };

  private MemoryReport() {
  }

  public static String memoryInfo() {
    Runtime runtime = Runtime.getRuntime();
    // The cast applies before the shift; >> 10 divides by 1024, so 2097152 bytes give 2048.
    int freeKb = (int) runtime.freeMemory() >> 10;
    int totalKb = (int) runtime.totalMemory() >> 10;

    return  StringTable.getString(189) + freeKb + StringTable.getString(26) + totalKb + StringTable.getString(190);
  }

}
