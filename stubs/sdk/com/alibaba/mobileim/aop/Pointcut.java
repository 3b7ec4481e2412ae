// Stand-in for the Alibaba OpenIM SDK (not served on Maven Central): the hook point handed to a chat
// UI customisation (the ChattingCustomAdvice* classes take it in their constructors).
package com.alibaba.mobileim.aop;

public class Pointcut {
}
