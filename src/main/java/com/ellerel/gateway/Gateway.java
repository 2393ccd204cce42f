package com.ellerel.gateway;

import com.ellerel.gateway.pacs.PacsGateway;
import com.ellerel.gateway.vna.VnaGateway;

/**
 * PACS gateway also allows you to query VNA documents, so the combined interface.
 * Desired gateway implementation should implement both PacsGateway,VnaGateway interfaces.
 */
public interface Gateway extends PacsGateway, VnaGateway {
}
