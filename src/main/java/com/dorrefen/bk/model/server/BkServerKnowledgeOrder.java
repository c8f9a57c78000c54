package com.dorrefen.bk.model.server;

import galvodex.Extract;

/** An order for researching a knowledge. */
public class BkServerKnowledgeOrder extends BkServerOrder {

	/** ID of the knowledge to research. */
	@Extract
	public int knowledgeId;
}
