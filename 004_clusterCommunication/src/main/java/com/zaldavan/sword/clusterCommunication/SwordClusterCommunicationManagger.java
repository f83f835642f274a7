/*
 * Owns the JGroups channel lifecycle and feeds annotated processor classes to the shared event
 * listener. As a class-scanner listener, it asks for classes carrying
 * ClusterCommunicationEventProcesser, creates an instance of each and registers it. Starting
 * builds a channel from cluster.xml under the Sword root path, names the channel after the server,
 * attaches the listener and only then joins the cluster. Stopping hands teardown to the listener.
 */
package com.zaldavan.sword.clusterCommunication;

import com.zaldavan.sword.kernel.base.annotation.ClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.AbsSwordClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationEventListener;
import com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationManager;
import com.zaldavan.sword.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.Map;

import org.jgroups.ChannelException;
import org.jgroups.JChannel;

/**
 * JChannel集群通信管理器
 */
public class SwordClusterCommunicationManagger implements
        ISwordClusterCommunicationManager, ISwordClassScannerListener {

    /**
     * Static, so every manager instance shares this listener and the processors registered on it.
     */
    private static ISwordClusterCommunicationEventListener listener = new SwordClusterCommunicationEventListener();

    /*
     * (non-Javadoc)
     * 
     * @see com.zaldavan.sword.kernel.base.component.ISwordClassScannerListener#
     * registerAnnotation(java.util.Map)
     */
    @Override
    public Class<? extends Annotation> registerAnnotation(
            Map<String, String> parameter) {
        // The scanner calls process for each class found with this annotation.
        return ClusterCommunicationEventProcesser.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zaldavan.sword.kernel.base.component.ISwordClassScannerListener#process
     * (java.lang.Class)
     */
    @Override
    public void process(Class<?> clazz) throws SwordBaseCheckedException {
        AbsSwordClusterCommunicationEventProcesser processer;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, including a
            // class that is not a processor subclass, is wrapped with the class name.
            processer = (AbsSwordClusterCommunicationEventProcesser) clazz
                    .newInstance();
        } catch (Exception ex) {
            throw new SwordBaseCheckedException("生成集群事件处理器"
                    + clazz.getName() + "实例时发生错误", ex);
        }
        listener.registerEventProcesser(processer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationManager
     * #startClusterCommunicationPlatform(java.util.Map)
     */
    @Override
    public void startClusterCommunicationPlatform(Map<String, String> parameter)
            throws SwordBaseCheckedException {
        JChannel channel = null;
        try {
            // The cluster configuration is read from cluster.xml in the Sword root directory; a
            // ChannelException during construction becomes CC-00001.
            channel = new JChannel(SwordFileUtils.getSwordRootPath()+File.separator+"cluster.xml");
            channel.setName(SwordServerContext.getServerName());
        } catch (ChannelException ex) {
            throw new SwordBaseCheckedException("CC-00001:集群组件启动失败，集群通信通道建立失败", ex);
        }
        // The receiver is attached before connect, so the view delivered on joining already
        // reaches viewAccepted and fills the member map.
        listener.startListener(channel);
        try {
            // The cluster name must already be in the server context; the component manager sets
            // it from its cluster-name parameter before calling this method.
            channel.connect(SwordServerContext.getClusterName());
        } catch (ChannelException ex) {
            throw new SwordBaseCheckedException("CC-00002:加入集群"
                    + SwordServerContext.getClusterName() + "失败", ex);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationManager
     * #stopClusterCommunicationPlatform()
     */
    @Override
    public void stopClusterCommunicationPlatform() {
        // The static listener reference is cleared after the listener has closed its channel.
        listener.stopListener();
        listener = null;
    }

    public ISwordClusterCommunicationEventListener getEventListener() {
        return listener;
    }
}
