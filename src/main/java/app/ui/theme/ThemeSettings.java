package app.ui.theme;

public class ThemeSettings {
  public ThemeAdapter adapter;

  /**
   * Must be non-null before ConfirmClickListener runs, which reads its value.
   */
  public ThemeAdapter.ThemeMode selectedMode;
}
