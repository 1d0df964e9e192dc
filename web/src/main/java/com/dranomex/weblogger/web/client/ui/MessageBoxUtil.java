/*
 * Static helpers that show ZK message boxes. Each looks up the message by label key, optionally
 * filling in params, takes a title label (question, warning, error or information) with a matching
 * CSS class, and calls Messagebox.show. The question variants offer OK and Cancel and pass the
 * caller's listener, which receives the user's choice, while most other variants offer only OK.
 * The String-suffixed variants show the given text unchanged instead of looking it up. Every
 * method catches an InterruptedException from show and drops it, so callers never see it.
 */
package com.dranomex.weblogger.web.client.ui;

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Messagebox;

/**
 * Messagebox util to display popup windows. All methods use internal labels for
 * display.
 *
 */
public class MessageBoxUtil {

  /**
   * The listener receives the button event, and the caller reacts to OK or Cancel there rather
   * than after this call.
   */
  public static void showQuestion(String labelName, EventListener listener) {
    try {
      Messagebox.show(Labels.getLabel(labelName), Labels.getLabel("question"),
          Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question", listener);
    } catch (InterruptedException e) {
    }
  }

  public static void showQuestion(String labelName, Object[] params, EventListener listener) {
    try {
      // With params, Labels fills the label's placeholders, so a {0} in the text becomes
      // params[0].
      Messagebox.show(Labels.getLabel(labelName, params), Labels.getLabel("question"),
          Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-question", listener);
    } catch (InterruptedException e) {
    }
  }

  /**
   * Offers the same OK and Cancel choice as showQuestion but uses the warning title and the
   * exclamation style.
   */
  public static void showWarningQuestion(String labelName, EventListener listener) {
    try {
      Messagebox.show(Labels.getLabel(labelName), Labels.getLabel("warning"),
          Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-exclamation", listener);
    } catch (InterruptedException e) {
    }
  }

  public static void showWarningQuestion(String labelName, Object[] params, EventListener listener) {
    try {
      Messagebox.show(Labels.getLabel(labelName, params), Labels.getLabel("warning"),
          Messagebox.OK | Messagebox.CANCEL, "z-msgbox z-msgbox-exclamation", listener);
    } catch (InterruptedException e) {
    }
  }

  public static void showError(String labelName) {
    try {
      Messagebox.show(Labels.getLabel(labelName), Labels.getLabel("error"), Messagebox.OK,
          "z-msgbox z-msgbox-error");
    } catch (InterruptedException e) {
    }
  }

  /**
   * The text is shown as given, not treated as a label key, which suits messages already built at
   * runtime.
   */
  public static void showErrorString(String text) {
    try {
      Messagebox.show(text, Labels.getLabel("error"), Messagebox.OK, "z-msgbox z-msgbox-error");
    } catch (InterruptedException e) {
    }
  }

  public static void showError(String labelName, Object params[]) {
    try {
      Messagebox.show(Labels.getLabel(labelName, params), Labels.getLabel("error"), Messagebox.OK,
          "z-msgbox z-msgbox-error");
    } catch (InterruptedException e) {
    }
  }

  public static void showWarning(String labelName) {
    try {
      Messagebox.show(Labels.getLabel(labelName), Labels.getLabel("warning"), Messagebox.OK,
          "z-msgbox z-msgbox-exclamation");
    } catch (InterruptedException e) {
    }
  }

  /**
   * Only OK is offered, but the listener still lets the caller act once the box is closed.
   */
  public static void showWarning(String labelName, Object[] params, EventListener listener) {
    try {
      Messagebox.show(Labels.getLabel(labelName, params), Labels.getLabel("warning"), Messagebox.OK,
          "z-msgbox z-msgbox-exclamation", listener);
    } catch (InterruptedException e) {
    }
  }

  public static void showWarning(String labelName, Object[] params) {
    try {
      Messagebox.show(Labels.getLabel(labelName, params), Labels.getLabel("warning"), Messagebox.OK,
          "z-msgbox z-msgbox-exclamation");
    } catch (InterruptedException e) {
    }
  }

  public static void showInfo(String labelName) {
    try {
      Messagebox.show(Labels.getLabel(labelName), Labels.getLabel("information"), Messagebox.OK,
          "z-msgbox z-msgbox-information");
    } catch (InterruptedException e) {
    }
  }

  /**
   * The message text is used directly, and only the title comes from the information label.
   */
  public static void showInfoString(String message) {
    try {
      Messagebox.show(message, Labels.getLabel("information"), Messagebox.OK,
          "z-msgbox z-msgbox-information");
    } catch (InterruptedException e) {
    }
  }

  public static void showInfo(String labelName, Object[] params) {
    try {
      Messagebox.show(Labels.getLabel(labelName, params), Labels.getLabel("information"), Messagebox.OK,
          "z-msgbox z-msgbox-information");
    } catch (InterruptedException e) {
    }
  }
}
