package com.calmeto.smartclient.ems.imageloader;

/**
 * Status moves only forward, PENDING to RUNNING to FINISHED. execute accepts only PENDING.
 */
public enum TaskStatus
{
    /**
     * Task has just been created and has never been executed
     */
    PENDING,

    /**
     * Task is currently being executed, is busy and cannot be executed again
     */
    RUNNING,

    /**
     * Task has finished executing and cannot be executed again. Can however be
     * garbage collected
     */
    FINISHED
}
