// Stand-in for the engine's running workflow: units receive it in execute() and shutDown().
package com.toolsonair.core.workflow.model;

public class Workflow {
}
