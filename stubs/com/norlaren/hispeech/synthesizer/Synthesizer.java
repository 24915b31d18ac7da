/* Stand-in for the hispeech speech SDK's synthesizer (no registry serves the SDK): the app only names the type. */
package com.norlaren.hispeech.synthesizer;

public class Synthesizer {
}
