Feature: Master data API steps

  Scenario: Company, warehouses, items, stock, people, customers and purchases by API
    Given user login to application by api
      | Administrator | admin |
    And user create "Company" by api
      | company_name | Stub Company | default-payload.json |
    And user update "Company" by api
      | name | Stub Company | update-payload.json |
    And user create or update "Territory" by api
      | North | create.json | update.json |
    And user create new parent warehouse
      | warehouse_name | company      |
      | All Stores     | Stub Company |
    And user create new warehouse
      | warehouse_name | parent_warehouse   |
      | Stores         | ${Warehouse.name}  |
    And user create "Warehouse" by api
      | name | Stores | wh-common-payload.json |
    And user get details by frappe client get api with name
      | Warehouse | Stores - SC |
    Then user verifies response attribute "message.parent_warehouse" value should be "All Stores - SC"
    And user update "Warehouse" by api
      | name | Stores | update-payload.json |
    And user create or update "Warehouse" by api
      | Stores | create.json | update.json |
    And user get details by frappe client get api with name
      | Warehouse | Stores - SC |
    Then user verifies response attribute "message.warehouse_type" value should be "Transit"
    And user verifies response attribute "message.account" value should be "Stock In Hand - SC"
    And user create or update "Locality" by api
      | LOC-A | create.json | update.json | 411001 |
      | LOC-B | create.json | update.json | 411002 |
    And user get details by frappe client get api with name
      | Locality | LOC-B - 411002 |
    Then user verifies response attribute "message.city" value should be "Pune"
    And user onboard new item with below data
      | item_code | item_group | stock_uom | items_qty |
      | PEN       | Stationery | Nos       | 3         |
    And user create item price by below data
      | item_code | uom | price_list       |
      | PEN       | Nos | Standard Selling |
    And user create and approve stock entry
      | item_code | qty | t_warehouse |
      | PEN       | 40  | Stores - SC |
    And user get details by frappe client get api with name
      | Stock Entry | ${Stock Entry.name} |
    Then user verifies response attribute "message.docstatus" value should be 1
    And user "create_sales_person" 1 times
    And user create "Sales Person Config" by api
      | NA | {"sales_person":"${FirstName} ${LastName}"} | default-payload.json |
    And user update sales person config
    And user get details by frappe client get api with single filter
      | Sales Person Config | sales_person | perf_wh1.sp26 automation |
    Then user verifies response attribute "message.instant_delivery_warehouse" value should be "Stores - SC"
    And user "create_sales_person" by withRun on-boarding
      | Sales Person | name | perf_wh1.sp26 automation | default-payload.json | perf_wh1.sp26 | automation |
    And user onboard new "retail" customer
      | payload       | CustomerName | Territory | Locality                                   | MobileNumber |
      | customer.json | Stub Shop    | North     | PERF-AUTOMATION-WH-1-LOCALITY-26 - 411028 | 9000000001   |
    And user onboard new comex customer
      | Customer | {"customer_name":"Comex Shop"} | comex/customer.json | payload1 |
    And user get details by frappe client get api with single filter
      | Customer | customer_name | Comex Shop |
    And user create new user with role profile
      | buyer@mail.example | Buyer | default-payload.json | default-payload.json |
    And user login to application by api
      | buyer@mail.example | Buyer@123 |
    And user create record by frappe desk save docs api
      | /er/supplier.json | Save |
    And user create record by frappe desk save docs api
      | /er/address.json | Save |
    And user create purchase order
      | PEN | Paper Mills |
    And get response "message" string attribute and store into session "po"
    And user get details by frappe client get api with name
      | Purchase Order | ${po} |
    Then user verifies response attribute "message.grand_total" value should be 540
    And user create supplier invoice
      | item | qty | supplier    |
      | PEN  | 2   | Paper Mills |
    And user get details by frappe client get api with name
      | Purchase Invoice | ${supplier_invoice_id} |
    Then user verifies response attribute "message.supplier_gstin" value should be "27AAPFU0939F1ZV"

  @mistake
  Scenario: An invoice of a supplier that does not exist
    Given user login to application by api
      | Administrator | admin |
    And user create supplier invoice
      | item | qty | supplier    |
      | PEN  | 2   | Nobody Ltd  |
