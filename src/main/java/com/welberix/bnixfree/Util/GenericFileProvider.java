/*
 * Empty FileProvider subclass: all of its behaviour is inherited from the AndroidX FileProvider.
 */
package com.welberix.bnixfree.Util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
