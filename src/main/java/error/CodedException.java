package error;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

/**
 * An exception that passes a code for the type of error that had occurred.
 */
public class CodedException extends Exception {
  /** The error code for this exception. */
  public final int code;

  /**
   * Preconditions.checkNotEmpty throws for a null or empty message, so every instance carries a
   * non-empty message.
   */
  public CodedException(@NonNull String message, int code) {
    super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."));
    this.code = code;
  }

  public CodedException(@NonNull String message, int code, Throwable cause) {
    super(Preconditions.checkNotEmpty(message, "Provided message must not be empty."), cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
