/*
 * Empty, final, package-private class that declares no fields or methods.
 */
package com.zaldavan.sword.core.kernel.platform.component.parallelComputing;

final class EOF {
}
