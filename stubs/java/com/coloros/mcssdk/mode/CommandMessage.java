// Stand-in for the unserved OPPO push SDK (push service not rebuilt): a command reply of the push service.
package com.coloros.mcssdk.mode;

public class CommandMessage {
}
