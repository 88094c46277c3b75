/*
 * Inherits all of its behavior from the androidx FileProvider and overrides nothing.
 */
package tz.co.soka.app.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
