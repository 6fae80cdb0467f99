/*
 * An empty Spring bean with no behaviour of its own.
 */
package com.template.services;

import org.springframework.stereotype.Service;

@Service
public class SmartAuthorGroupService {
}
