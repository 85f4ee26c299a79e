/*
 * Empty final class with no fields or methods.
 */
package com.velletor.romantic.saudimusic;

final class PlayModeSwitchMap2 {
}
