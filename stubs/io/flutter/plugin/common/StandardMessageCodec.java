// Stand-in for the Flutter embedding (a host program no registry serves). Messages cross as Java
// values here (String, Integer, Long, Double, Boolean, byte[], List, Map), so there is nothing to encode.
package io.flutter.plugin.common;

public class StandardMessageCodec {
}
